placeholder model au4
