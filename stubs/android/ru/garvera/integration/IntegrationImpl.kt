package ru.garvera.integration

/**
 * Stand-in for the cash-register SDK's integration class (outside code, not available here).
 * The app only creates it through IntegrationEvoFactory; no member of it is called.
 */
class IntegrationImpl
