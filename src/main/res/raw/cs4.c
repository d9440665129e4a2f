placeholder model cs4
