package com.jalnera.member.domain;

import java.io.Serializable;

/**
 * Entity(实体领域模型)基类
 */
public class Entity implements Serializable {

}
