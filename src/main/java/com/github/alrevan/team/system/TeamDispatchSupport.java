/*
 * Runs a supplier and passes its result to a consumer. It returns true only when the payload is
 * non-null and the consumer finished without throwing. A null supplier, null consumer or null
 * payload returns false without any call to the consumer. Any exception from either step is
 * swallowed and logged as a warning only when a logger and a non-empty template are given.
 */
package com.github.alrevan.team.system;

import org.apache.logging.log4j.Logger;

final class TeamDispatchSupport {

    interface PayloadSupplier<T> {
        T supply() throws Exception;
    }

    interface PayloadConsumer<T> {
        void accept(T payload) throws Exception;
    }

    private TeamDispatchSupport() {
    }

    static <T> boolean dispatchSafely(PayloadSupplier<T> supplier, PayloadConsumer<T> consumer, Logger logger, String warnTemplate, Object warnArg) {
        if (supplier == null || consumer == null) {
            return false;
        }
        try {
            T payload = supplier.supply();
            if (payload == null) {
                return false;
            }
            consumer.accept(payload);
            return true;
        } catch (Exception ex) {
            if (logger != null && warnTemplate != null && warnTemplate.length() > 0) {
                // The exception is passed after warnArg, so the template should hold a single
                // placeholder for warnArg.
                logger.warn(warnTemplate, warnArg, ex);
            }
            return false;
        }
    }
}
