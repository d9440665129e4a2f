placeholder model cs9
