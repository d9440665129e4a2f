placeholder model cs2
