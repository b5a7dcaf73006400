// Extend script of the scenario plan module.
