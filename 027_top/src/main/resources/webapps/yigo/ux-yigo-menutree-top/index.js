// Placeholder for the missing entry script of the navbar package "yigo-top".
