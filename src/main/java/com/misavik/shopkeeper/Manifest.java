package com.misavik.shopkeeper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The name is built on the application id and must follow it.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.misavik.shopkeeper.permission.JPUSH_MESSAGE";
  }
}
