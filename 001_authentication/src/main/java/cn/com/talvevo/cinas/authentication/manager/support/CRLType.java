/*
 * Three constant values, NONE, ALL and SUB, with no attached behaviour.
 */
package cn.com.talvevo.cinas.authentication.manager.support;

/**
 * CRL类型 <code>CRLType.java</code><br>
 */
public enum CRLType {
	NONE, ALL, SUB;
}
