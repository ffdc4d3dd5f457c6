/*
 * Declares an empty class with no members, state or behaviour.
 */
package de.sn42.printstar

class ExternalSyntheticApiModelOutline0
