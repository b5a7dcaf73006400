// Entry script of the navbar package "yigo-top".
