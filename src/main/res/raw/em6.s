placeholder model em6
