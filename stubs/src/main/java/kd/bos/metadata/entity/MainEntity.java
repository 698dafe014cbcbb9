// Stand-in for the platform's designer main entity.
package kd.bos.metadata.entity;

public class MainEntity extends Entity {
}
