/*
 * Declares an empty public class with no members, state or behavior.
 */
package app.valbemex.tv.ui

class ExternalSyntheticBackport0
