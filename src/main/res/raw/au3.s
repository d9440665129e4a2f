placeholder model au3
