placeholder model em3
