placeholder model em5
