placeholder model au6
