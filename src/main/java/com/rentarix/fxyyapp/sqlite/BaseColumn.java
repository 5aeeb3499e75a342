package com.rentarix.fxyyapp.sqlite;

/**
 * Base of the classes that name a table's columns.
 */
public class BaseColumn {
}
