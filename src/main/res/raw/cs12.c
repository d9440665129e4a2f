placeholder model cs12
