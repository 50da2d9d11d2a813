// Small in-memory replacement of the file server's core: a group of principals.
package com.bridelin.security.api;

/**
 * A principal that stands for several principals.
 */
public interface Group extends Principal
{
}
