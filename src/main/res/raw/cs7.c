placeholder model cs7
