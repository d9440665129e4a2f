placeholder model cs1
