package com.CyleRia.RashidElMajid;

/**
 * The owner of ConfigHolder entries; it holds no entry of its own.
 */
final class ConfigRegistry {
}
