// Entry script of the navbar package "yigo-minix".
