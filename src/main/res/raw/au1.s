placeholder model au1
