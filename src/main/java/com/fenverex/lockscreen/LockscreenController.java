package com.fenverex.lockscreen;

/**
 * Has no members. Implementing it adds no methods.
 */
public interface LockscreenController
{
}
