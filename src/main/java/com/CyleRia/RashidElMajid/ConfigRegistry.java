package com.CyleRia.RashidElMajid;

/**
 * The owner of ConfigHolder entries; nothing in this build reads or registers any.
 */
final class ConfigRegistry {
}
