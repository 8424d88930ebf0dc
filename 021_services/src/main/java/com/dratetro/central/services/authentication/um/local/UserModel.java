/*
 * Contract for keeping users by id: creation rejects a user that already exists, while update and
 * removal reject unknown ones.
 */
package com.dratetro.central.services.authentication.um.local;

public interface UserModel
{
    void createUser(User user) throws UserAlreadyExistsException;

    void updateUser(User user) throws UserDoesNotExistException;

    void removeUser(String uid) throws UserDoesNotExistException;

    User getUser(String uid);
}
