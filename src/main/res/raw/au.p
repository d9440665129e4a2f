placeholder model au
