placeholder model au0
