placeholder model au8
