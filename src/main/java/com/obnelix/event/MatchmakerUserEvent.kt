/*
 * Declares a class with no properties or methods, built with no arguments.
 */
package com.obnelix.event

class MatchmakerUserEvent()
