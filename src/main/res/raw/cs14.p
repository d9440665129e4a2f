placeholder model cs14
