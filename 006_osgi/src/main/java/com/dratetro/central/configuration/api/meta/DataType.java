package com.dratetro.central.configuration.api.meta;

public enum DataType {
  STRING, BOOLEAN, PASSWORD
}
