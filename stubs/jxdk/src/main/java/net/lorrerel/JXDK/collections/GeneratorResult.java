/*
 * Stand-in for the client SDK's result of running a command over a node generator. The stand-in keeps no command
 * results: nothing reads them.
 */
package net.lorrerel.JXDK.collections;

public class GeneratorResult<T> {
}
