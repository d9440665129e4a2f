placeholder model em1
