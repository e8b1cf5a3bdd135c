/*
 * Exposes a Vert.x Context for code that needs the implementer's execution context.
 */
package co.pridaro.messagerunner;

import io.vertx.core.Context;

public interface HasContext {

  Context getContext();
}
