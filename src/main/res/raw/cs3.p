placeholder model cs3
