placeholder model au5
