package com.misavik.shopkeeper.vo;

/**
 * 与 ShoppingCar 同一个回复（Cart/index）；ShoppingCar2.DataEntity.R1Entity 即 ShoppingCar 的同名类
 */
public class ShoppingCar2 extends ShoppingCar {
}
