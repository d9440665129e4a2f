placeholder model cs11
