package cn.com.talvevo.cinas.commons.event;

/**
 * This package-private class declares no members.
 */
class BasicEventSource$1 {
}
