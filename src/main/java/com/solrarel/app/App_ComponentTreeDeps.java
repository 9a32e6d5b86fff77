/*
 * Empty marker class that carries no members, fields or behaviour.
 */
package com.solrarel.app;

public final class App_ComponentTreeDeps {
}
