/*
 * Singleton factory that builds a new IntegrationImpl on every call.
 */
package ru.obvatro.www.vodeksp

import ru.garvera.integration.IntegrationImpl

object IntegrationEvoFactory : () -> IntegrationImpl {
    override fun invoke(): IntegrationImpl {
        return IntegrationImpl();
    }
 }
