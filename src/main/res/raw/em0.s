placeholder model em0
