placeholder model cs15
