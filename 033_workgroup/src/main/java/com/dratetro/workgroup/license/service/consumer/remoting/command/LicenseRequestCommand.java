package com.dratetro.workgroup.license.service.consumer.remoting.command;

import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.remoting.command.AbstractCommand;

import java.util.List;

/**
 * The command is used to request the LicenseService
 * report the status of one or more LicenseTokens.
 */
public class LicenseRequestCommand extends AbstractCommand<List<ILicenseToken>> {

    /** Serial version UID */
    private static final long serialVersionUID = 256L;

    /**
     * The list passed in is stored as is, not copied, so changes to it show through
     * getTokenList().
     */
    private List<LicenseToken> m_tokenList;

    /**
     * Constructs a new instance using LicenseTokens that include a token ID but
     * no other information.
     * 
     * @param list
     *            A list of LicenseTokens, which must not be null.
     */
    public LicenseRequestCommand(List<LicenseToken> list) {
		super(null);

	m_tokenList = list;
    }

    /**
     * Gets the list of tokens passed when this command was constructed,
     * possibly with updated information like license status.
     * 
     * @return List of saved tokens.
     */
    public List<LicenseToken> getTokenList() {
	return m_tokenList;
    }

    /**
     * Retrieve the details of this command including the token count.
     * 
     * @return a String with the details.
     */
    @Override
    protected String toStringDetails() {
	// Throws NullPointerException if the command was built with a null list.
	return super.toStringDetails() + ",tokenList size=" + m_tokenList.size();
    }
}
