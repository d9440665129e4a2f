placeholder model au2
