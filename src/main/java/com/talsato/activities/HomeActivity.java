/*
 * Declares HomeActivity as an empty package-private class with no members.
 */
package com.talsato.activities;

class HomeActivity {}
