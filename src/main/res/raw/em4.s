placeholder model em4
