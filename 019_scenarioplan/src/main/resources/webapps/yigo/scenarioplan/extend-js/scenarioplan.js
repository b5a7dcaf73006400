// Placeholder for the missing extend script of the scenario plan module.
