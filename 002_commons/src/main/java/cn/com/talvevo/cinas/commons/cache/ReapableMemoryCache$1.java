package cn.com.talvevo.cinas.commons.cache;

/**
 * Declares no fields or methods and adds no behaviour.
 */
class ReapableMemoryCache$1 {

}
