placeholder model au7
