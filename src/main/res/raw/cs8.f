placeholder model cs8
