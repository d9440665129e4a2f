placeholder model cs10
