placeholder model em2
