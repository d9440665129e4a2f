placeholder model cs5
