/*
 * Part of the stand-in for the engine host, which can't be had here: the labels of a root set.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.ElementSpaceSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.IElementSpaceCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

class HostElementSpace extends ElementSpaceSkeleton
{
    private final Project m_Project;
    private final Project.SetIdent m_Root;
    private final IElementSpaceCallBack m_CallBack;

    HostElementSpace(Project project, Project.SetIdent root, IElementSpaceCallBack callBack)
    {
        m_Project = project;
        m_Root = root;
        m_CallBack = callBack;
    }

    /**
     * Answers with every label, by element number: "" for element 0 and for deleted elements.
     */
    @Override
    public void getLabels(int requestNr)
    {
        String[] labels;
        synchronized (m_Project)
        {
            labels = m_Root.labels.toArray(new String[0]);
        }
        m_CallBack.onElementNames(requestNr, labels.length, 0, labels, new Status());
    }

    @Override
    public void sendNewLabels(int requestNr, String[] newLabels)
    {
        m_CallBack.newElementNumbers(requestNr, m_Project.addLabels(m_Root, newLabels), new Status());
    }
}
